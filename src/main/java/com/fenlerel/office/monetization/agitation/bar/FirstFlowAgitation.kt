/*
 * Acts as a gate in the LannoVio bar. It reports ready only when the user is logged in, the first
 * flow is not active on the bar's activity, and the file browser's DialogHost is not showing.
 * Login changes, EULA results and listener registration each call the conditions listener again,
 * which rechecks areConditionsReady. setLannoVioController has to run before init, because init
 * builds the DialogHost from the controller's activity. clean removes the login listener and the
 * FirstFlowController hook.
 */
package com.fenlerel.office.monetization.agitation.bar

import com.fenlerel.android.BaseApplication
import android.view.ViewGroup
import app.firstflow.FirstFlowController
import app.tagmanager.TagManager
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.DialogHost
import com.fenlerel.libfilemng.EulaController
import com.fenlerel.login.ILogin
import com.fenlerel.office.monetization.MonetizationFeature
import lannovio.FeatureVisibility

/**
 * Never shown itself, since isValidForLannoVio is false; it holds other cards back until
 * login, first flow and any file browser dialog are done.
 */
class FirstFlowAgitation : FeatureVisibility, EulaController.ResultListener {

    private var barController: LannoVio? = null
    private var conditionsListener: LannoVio? = null
    /**
     * Either login event re-notifies the conditions listener, since login state is one of the
     * readiness conditions.
     */
    private val loginListener = object : ILogin.LoginListener {
        override fun onLoggedIn() = notifyController()
        override fun onLoggedOut(accountId: String?) = notifyController()
    }
    private var fileBrowser: DialogHost? = null

    override fun getMessage(): CharSequence = ""

    override fun getActionButtonText(): String = ""

    override fun init() {
        BaseApplication.getLoginInstance().addLoginListener(loginListener)
        FirstFlowController.lannoVioListener = listener
        // If no controller is set yet, DialogHost.from gets a null activity. A null fileBrowser
        // keeps areConditionsReady false for as long as the feature flag is on.
        fileBrowser = DialogHost.from(barController?.activity)
        fileBrowser?.handleLannoVio(this)

        notifyController()
    }

    /**
     * Stored in FirstFlowController's single lannoVioListener property in init, so a later
     * instance replaces it. First-flow show refreshes the bar, and hide dismisses it.
     */
    private val listener = object : FirstFlowController.LannoVioListener {
        override fun onShow() {
            barController?.refresh()
        }

        override fun onHide() {
            barController?.dismiss()
        }
    }

    override fun onShow() {
        Debug.wtf()
    }

    override fun refresh() {}

    override fun onDismiss() {
        Debug.wtf()
    }

    override fun areConditionsReady(): Boolean {
        // feature is disabled, skip FirstFlow stuff
        if (!TagManager.getBoolean("enableFirstFlowFeature", true)) {
            // With the remote flag off, this gate never blocks the other cards.
            return true
        }
        if (barController == null) {
            return false
        }
        // The == false comparison makes a null fileBrowser count as not ready rather than as "not
        // showing".
        return BaseApplication.getLoginInstance().isLoggedIn &&
                !FirstFlowController.isActive(barController!!.activity) &&
                (fileBrowser?.isShowing == false)
    }

    override fun isRunningNow(): Boolean = false

    override fun onClick() {
        Debug.wtf()
    }

    override fun isValidForLannoVio() = false

    override fun clean() {
        BaseApplication.getLoginInstance().removeLoginListener(loginListener)
        FirstFlowController.lannoVioListener = null
    }

    override fun setLannoVioController(lannoVioController: LannoVioData.Controller) {
        // Throws ClassCastException for any controller other than LannoVio.
        barController = lannoVioController as LannoVio
    }

    override fun onBindView(root: ViewGroup) {
        Debug.wtf()
    }

    override fun setOnConditionsReadyListener(listener: MonetizationFeature.OnConditionsReadyListener) {
        conditionsListener = listener as LannoVio
        // Notifies right away, so the bar evaluates the conditions as soon as it registers.
        notifyController()
    }

    override fun onResult(eulaController: EulaController?, accepted: Boolean): Boolean {
        notifyController()
        // Both accepted and rejected EULA results trigger a recheck.
        return false
    }

    private fun notifyController() {
        conditionsListener?.onConditionsReady(this)
    }
}
