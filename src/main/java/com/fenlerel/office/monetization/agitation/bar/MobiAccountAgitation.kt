/*
 * Bar feature that draws nothing. When shown, it fires the sign-in snackbar and dismisses itself
 * at once. It is offered to the bar only while the login instance wants the sign-in message shown.
 * Login and logout refresh the bar, so that check runs again.
 */
package com.fenlerel.office.monetization.agitation.bar

import com.fenlerel.android.BaseApplication
import android.view.ViewGroup
import com.fenlerel.login.ILogin
import com.fenlerel.office.monetization.MonetizationFeature
import com.fenlerel.office.monetization.SignInSnackbarHelper
import lannovio.FeatureVisibility

class MobiAccountAgitation : FeatureVisibility {
    private var conditionsListener: LannoVio? = null
    private var barController: LannoVio? = null
    private val loginListener = object : ILogin.LoginListener {
        override fun onLoggedIn() {
            barController?.refresh()
        }

        override fun onLoggedOut(accountId: String?) {
            barController?.refresh()
        }
    }

    override fun getMessage(): CharSequence? = null

    override fun getActionButtonText(): String? = null

    override fun init() {
        BaseApplication.getLoginInstance().addLoginListener(loginListener)
        // Reaches the listener only if setOnConditionsReadyListener has already run. Otherwise
        // that method's own notify covers it.
        conditionsListener?.onConditionsReady(this)
    }

    override fun onShow() {
        SignInSnackbarHelper.showSignInSnackbar(barController?.activity)
        // Frees the bar slot right away. When the welcome snackbar was actually posted, its flag
        // is now cleared, so isValidForLannoVio is false on the next check.
        barController?.dismiss()
    }

    override fun refresh() {}

    override fun onDismiss() {}

    /**
     * Always ready; whether it appears is decided by isValidForLannoVio alone.
     */
    override fun areConditionsReady(): Boolean = true

    override fun isRunningNow(): Boolean = true

    override fun onClick() {}

    /**
     * This is the only thing that decides whether the feature is offered.
     */
    override fun isValidForLannoVio() = BaseApplication.getLoginInstance().shouldShowSignInMessage()

    override fun clean() {
        BaseApplication.getLoginInstance().removeLoginListener(loginListener)
    }

    override fun setLannoVioController(lannoVioController: LannoVioData.Controller) {
        // Throws ClassCastException for any controller other than LannoVio.
        barController = lannoVioController as LannoVio
    }

    override fun onBindView(root: ViewGroup) {}

    override fun setOnConditionsReadyListener(listener: MonetizationFeature.OnConditionsReadyListener) {
        // Throws ClassCastException for any listener that is not a LannoVio. It notifies at once
        // because conditions are always ready.
        conditionsListener = listener as LannoVio
        conditionsListener?.onConditionsReady(this)
    }
}
